/*
 * A contract that runs one operation on a device resource and looks up stored operation records.
 */
package com.ai.bss.terminal.command.service;

import com.ai.bss.terminal.command.model.TerminalResourceOperation;
import com.ai.bss.terminal.dto.ResourceOperationResultDto;
import com.ai.bss.terminal.dto.TerminalResourceOperationParameterDto;

/**
 * Reads, writes and executes resources of LwM2M devices.
 */
public interface TerminalResourceOperationService {

    /**
     * The parameter DTO names the device, the resource and the operation type; the result gives
     * the resource id, its value and the time.
     */
    ResourceOperationResultDto operationTerminalResource(TerminalResourceOperationParameterDto terminalResourceOperationParameterDto);

    /**
     * The lookup takes a whole record as its argument.
     */
    TerminalResourceOperation findTerminalResourceOperation(TerminalResourceOperation terminalResourceOperation);
}
