package com.ai.bss.terminal.event.service;

import org.springframework.stereotype.Service;

/**
 * The events devices report; the command module holds it but calls none of it.
 */
@Service
public class TerminalEventService {
}
