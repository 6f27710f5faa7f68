/*
 * A Spring Data repository for operation records. It adds a default method that delegates to the
 * built-in save.
 */
package com.ai.bss.terminal.command.repository;

import com.ai.bss.terminal.command.model.TerminalResourceOperation;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TerminalResourceOperationRepository extends JpaRepository<TerminalResourceOperation, Long> {

    /**
     * Use the returned instance: after an IDENTITY insert it carries the generated operationId.
     */
    default TerminalResourceOperation saveTerminalResourceOperation(TerminalResourceOperation terminalResourceOperation) {
        return save(terminalResourceOperation);
    }
}
