package com.ai.bss.terminal.command.repository;

import com.ai.bss.terminal.command.model.ResTerminalCommand;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * In the count queries a month or hour without commands gives no row. Rows come in no fixed order,
 * as there is no ORDER BY. count(1) arrives as the driver's numeric type, so read it as Number.
 */
public interface ResTerminalCommandRepository extends JpaRepository<ResTerminalCommand, Long>, JpaSpecificationExecutor<ResTerminalCommand> {

    /**
     * Gives null when no row has the id.
     */
    ResTerminalCommand findByTerminalCommandId(Long terminalCommandId);

    /**
     * Rows of [count, month label "MM月"] for the commands of the year.
     */
    @Query(value = "select count(1), DATE_FORMAT(COMMAND_TIME, '%m月') label from res_terminal_command "
            + "where DATE_FORMAT(COMMAND_TIME, '%Y') = :year group by label", nativeQuery = true)
    List<Object[]> countCommandByYear(@Param("year") String year);

    /**
     * Rows of [count, hour label "HH:00"] for the commands of the day, given as yyyy-MM-dd.
     */
    @Query(value = "select count(1), DATE_FORMAT(COMMAND_TIME, '%H:00') label from res_terminal_command "
            + "where DATE_FORMAT(COMMAND_TIME, '%Y-%m-%d') = :day group by label", nativeQuery = true)
    List<Object[]> countCommandByDay(@Param("day") String day);
}
