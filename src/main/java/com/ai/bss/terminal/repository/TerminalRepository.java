/*
 * Spring Data derives both finders from their names. Each returns null when no row matches and
 * throws when several do.
 */
package com.ai.bss.terminal.repository;

import com.ai.bss.terminal.model.Terminal;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TerminalRepository extends JpaRepository<Terminal, String> {

    Terminal findByResourceIdAndSpecId(String resourceId, Long specId);

    Terminal findByImei(String imei);
}
