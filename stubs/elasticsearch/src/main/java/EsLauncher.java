/*
 * A launcher that runs the real Elasticsearch 7.17.29 node from Maven Central for local runs
 * and tests; it stands in for the platform's Elasticsearch cluster.
 *
 * It skips Elasticsearch's Bootstrap (so no root check, no bootstrap checks), starts one node
 * with the Netty4 HTTP/transport plugin on 127.0.0.1:9200, creates the service's indices when
 * they are missing, then blocks forever.
 *
 * Usage: java -cp ... EsLauncher [homeDir]   (or -Des.launcher.home=DIR; default target/es-home)
 */
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;

import org.elasticsearch.action.admin.indices.create.CreateIndexRequest;
import org.elasticsearch.client.Client;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.xcontent.XContentType;
import org.elasticsearch.node.InternalSettingsPreparer;
import org.elasticsearch.node.Node;
import org.elasticsearch.transport.Netty4Plugin;

public class EsLauncher extends Node {

    static final String EVENT_MAPPING = "{\"properties\":{"
            + "\"resourceSpecId\":{\"type\":\"keyword\"},"
            + "\"messageType\":{\"type\":\"keyword\"},"
            + "\"resourceId\":{\"type\":\"keyword\"},"
            + "\"detailInfo\":{\"type\":\"keyword\"},"
            + "\"eventTimeStr\":{\"type\":\"keyword\"},"
            + "\"eventTime\":{\"type\":\"date\"}}}";

    static final String DATA_PARSE_MAPPING = "{\"properties\":{"
            + "\"resourceId\":{\"type\":\"keyword\"},"
            + "\"eventTimeStr\":{\"type\":\"keyword\"},"
            + "\"eventTime\":{\"type\":\"date\"}}}";

    EsLauncher(Settings settings) {
        super(InternalSettingsPreparer.prepareEnvironment(settings, Collections.emptyMap(), null, () -> "node"),
                Collections.singletonList(Netty4Plugin.class), true);
    }

    public static void main(String[] args) throws Exception {
        try {
            run(args);
        } catch (Throwable t) {
            t.printStackTrace();
            System.exit(1);
        }
    }

    static void run(String[] args) throws Exception {
        String homeArg = args.length > 0 ? args[0] : System.getProperty("es.launcher.home", "target/es-home");
        Path home = Paths.get(homeArg).toAbsolutePath();
        Files.createDirectories(home.resolve("data"));
        Files.createDirectories(home.resolve("logs"));

        Settings settings = Settings.builder()
                .put("cluster.name", "terminal-command-local")
                .put("node.name", "node")
                .put("discovery.type", "single-node")
                .put("network.host", "127.0.0.1")
                .put("http.port", 9200)
                .put("transport.port", 9300)
                .put("path.home", home.toString())
                .put("path.data", home.resolve("data").toString())
                .put("path.logs", home.resolve("logs").toString())
                .build();

        Node node = new EsLauncher(settings);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                node.close();
            } catch (Exception e) {
                // shutting down anyway
            }
        }));
        node.start();

        Client client = node.client();
        client.admin().cluster().prepareHealth().setWaitForYellowStatus().get();
        createIfMissing(client, "es_terminal_event", EVENT_MAPPING);
        createIfMissing(client, "es_terminal_event_data_parse", DATA_PARSE_MAPPING);
        client.admin().cluster().prepareHealth().setWaitForGreenStatus().get();
        System.out.println("EsLauncher: Elasticsearch 7.17.29 ready on http://127.0.0.1:9200 (home " + home + ")");

        Thread.currentThread().join();
    }

    static void createIfMissing(Client client, String index, String mapping) {
        if (client.admin().indices().prepareExists(index).get().isExists()) {
            return;
        }
        // One shard and no replicas let this single node reach the green status awaited after the
        // indices are created, since a replica cannot be placed on the node holding its primary.
        CreateIndexRequest request = new CreateIndexRequest(index)
                .settings(Settings.builder()
                        .put("index.number_of_shards", 1)
                        .put("index.number_of_replicas", 0))
                .mapping("_doc", mapping, XContentType.JSON);
        client.admin().indices().create(request).actionGet();
        System.out.println("EsLauncher: created index " + index);
    }
}
