/*
 * Reads, lists, saves and updates command tracking records through ResTerminalCommandRepository.
 * Reads add a human-readable status label looked up from the command-status characteristic spec.
 * The paged list builds a JPA Specification from the optional filters in a TerminalCommandDto and
 * sorts it newest first. For each returned record it also copies the command fields into the
 * matching event fields, so callers can read either set.
 */
package com.ai.bss.terminal.command.service.impl;

import com.ai.abc.util.datatype.TimestampUtils;
import com.ai.bss.characteristic.spec.service.CharacteristicSpecValueService;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.terminal.command.constant.TerminalCommandConsts;
import com.ai.bss.terminal.command.dto.TerminalCommandDto;
import com.ai.bss.terminal.command.model.ResTerminalCommand;
import com.ai.bss.terminal.command.repository.ResTerminalCommandRepository;
import com.ai.bss.terminal.command.service.ResTerminalCommandService;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
public class ResTerminalCommandServiceImpl implements ResTerminalCommandService {

    private static final Logger log = LoggerFactory.getLogger(ResTerminalCommandServiceImpl.class);

    @Autowired
    ResTerminalCommandRepository resTerminalCommandRepository;

    @Autowired
    CharacteristicSpecValueService characteristicSpecValueService;


    @Override
    public ResTerminalCommand findResTerminalCommand(String terminalCommandId) {
        // A null or unknown id returns null; an id that is not numeric throws NumberFormatException.
        if (terminalCommandId!=null){
            // Long.parseLong accepts only a decimal number, so "12a" throws before the repository
            // is queried.
            ResTerminalCommand resTerminalCommand = resTerminalCommandRepository.findByTerminalCommandId(Long.parseLong(terminalCommandId));
            if (resTerminalCommand == null) {
                return null;
            }
            // Turns the numeric status code into its display text under COMMAND_STATUS_ID.
            String status = characteristicSpecValueService.findBusinessSpecValueDisplayValue(TerminalCommandConsts.COMMAND_STATUS_ID,
                    resTerminalCommand.getCommandStatus());
            resTerminalCommand.setCommandStatusDisplay(status);
            return resTerminalCommand;
        }
       return null;
    }

    @Override
    public List<ResTerminalCommand> findTerminalCommandByStartTimeAndEndTime(TerminalCommandDto terminalCommandDto, PageInfo pageInfo) {

        Specification<ResTerminalCommand> specification = getSpecificationResTerminalCommand(terminalCommandDto);

        // Sorts newest commands first by commandTime.
        Sort sort = new Sort(Sort.Direction.DESC, "commandTime");
        // The page number is passed straight to PageRequest, which counts pages from zero, so the
        // caller's PageInfo must use the same base.
        Pageable pageable = new PageRequest(pageInfo.getPageNumber(), pageInfo.getPageSize(),sort);
        Page<ResTerminalCommand> page = resTerminalCommandRepository.findAll(specification,pageable);
        // Writes the full match count back into the caller's PageInfo, so the caller reads the
        // total from there and not from the returned list.
        pageInfo.setTotalNumber(page.getTotalElements());

        List<ResTerminalCommand> resTerminalCommands = page.getContent();
        // SimpleDateFormat is not thread-safe, so a new one is made for each call rather than
        // shared.
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (ResTerminalCommand resTerminalCommand:resTerminalCommands){
            String status = characteristicSpecValueService.findBusinessSpecValueDisplayValue(TerminalCommandConsts.COMMAND_STATUS_ID,
                    resTerminalCommand.getCommandStatus());
            // A record whose commandTime is null makes format throw NullPointerException and fails
            // the whole page.
            resTerminalCommand.setCommandTimeStr(sdf.format(resTerminalCommand.getCommandTime()));
            resTerminalCommand.setCommandStatusDisplay(status);

            // The event fields repeat the command status, label, time and time string just set
            // above.
            resTerminalCommand.setEventState(resTerminalCommand.getCommandStatus());
            resTerminalCommand.setEventStateDisplay(resTerminalCommand.getCommandStatusDisplay());
            resTerminalCommand.setEventTime(resTerminalCommand.getCommandTime());
            resTerminalCommand.setEventTimeStr(resTerminalCommand.getCommandTimeStr());

        }
        // The returned list holds the same entities filled in by the loop.
        return page.getContent();
    }

    @Override
    public ResTerminalCommand saveResTerminalCommand(ResTerminalCommand resTerminalCommand) {

        return resTerminalCommandRepository.save(resTerminalCommand);
    }

    /**
     * Changes only the status and status time of the stored record; other fields of the passed
     * object are ignored, and an unknown id returns null with nothing saved.
     */
    @Override
    public ResTerminalCommand updateResTerminalCommand(ResTerminalCommand resTerminalCommand) {

        ResTerminalCommand resTerminalCommandOld = resTerminalCommandRepository.findByTerminalCommandId(resTerminalCommand.getTerminalCommandId());
        if (resTerminalCommandOld == null){
            return null;
        }
        // A missing status time defaults to now; the default is also written into the passed
        // object.
        if (resTerminalCommand.getCommandStatusTime() == null) {
            resTerminalCommand.setCommandStatusTime(new Timestamp(System.currentTimeMillis()));
        }
        resTerminalCommandOld.setCommandStatus(resTerminalCommand.getCommandStatus());
        resTerminalCommandOld.setCommandStatusTime(resTerminalCommand.getCommandStatusTime());
        return resTerminalCommandRepository.save(resTerminalCommandOld);
    }


    /**
     * Each filter is added only when its value is present, and all filters are joined with AND;
     * with no filters the conjunction is empty and matches every row.
     */
    private Specification<ResTerminalCommand> getSpecificationResTerminalCommand(TerminalCommandDto terminalCommandDto) {

        Long customerId = terminalCommandDto.getCustomerId();

        return new Specification<ResTerminalCommand>() {
            @Override
            public Predicate toPredicate(Root<ResTerminalCommand> root, CriteriaQuery<?> criteriaQuery, CriteriaBuilder criteriaBuilder) {

                List<Predicate> list = new ArrayList<>();

                // customerId is captured once outside the lambda, but the equality reads the value
                // from the dto again.
                if (customerId!=null){
                    list.add(criteriaBuilder.equal(root.get("customerId"), terminalCommandDto.getCustomerId()));
                }

                if (terminalCommandDto.getCommandSpecId()!=null){
                    list.add(criteriaBuilder.equal(root.get("commandSpecId"), terminalCommandDto.getCommandSpecId()));

                }
                Date startTime = null;
                if (!StringUtils.isEmpty(terminalCommandDto.getStartTime())) {
                    startTime = TimestampUtils.dateTimeStringToTimestamp(terminalCommandDto.getStartTime());
                }
                Date endTime = null;
                if (!StringUtils.isEmpty(terminalCommandDto.getEndTime())) {
                    endTime = TimestampUtils.dateTimeStringToTimestamp(terminalCommandDto.getEndTime());
                }

                // The time range is applied only when both bounds are given; a single bound is
                // ignored, and between includes both ends.
                if (startTime != null && endTime != null) {
                    list.add(criteriaBuilder.between(root.<Timestamp>get("commandTime"), startTime, endTime));
                }
                Long resourceSpecId = terminalCommandDto.getResourceSpecId();
                if (resourceSpecId != null) { //监测设备类型
                    list.add(criteriaBuilder.equal(root.get("resourceSpecId"), resourceSpecId));
                }

                String resourceId = terminalCommandDto.getResourceId();
                if (!StringUtils.isEmpty(resourceId)) {

                    list.add(criteriaBuilder.equal(root.get("resourceId"), resourceId));

                }

                String resourceName = terminalCommandDto.getResourceName();
                if (!StringUtils.isEmpty(resourceName)) {

                    list.add(criteriaBuilder.like(root.get("resourceId"), "%" + resourceName + "%"));

                }
                String commandId = terminalCommandDto.getTerminalCommandId();
                if (!StringUtils.isEmpty(commandId)) {

                    // No wildcards are added here, so this like acts as an exact match unless the
                    // value itself holds % or _.
                    list.add(criteriaBuilder.like(root.get("commandId"), commandId));

                }

                Integer commandStatus = terminalCommandDto.getCommandStatus();
                if (commandStatus!=null) {

                    list.add(criteriaBuilder.equal(root.get("commandStatus"),commandStatus));

                }

                String detailInfo = terminalCommandDto.getDetailInfo();
                if (!StringUtils.isEmpty(detailInfo)) {
                    // Matches records whose detailInfo contains the given text anywhere.
                    list.add(criteriaBuilder.like(root.get("detailInfo"), "%"+detailInfo+"%"));

                }

                // The array is sized to the list so toArray fills it without making a new one.
                Predicate[] predicates = new Predicate[list.size()];

                return criteriaBuilder.and(list.toArray(predicates));
            }



        };
    }


    /**
     * Counts every stored record, with no filters.
     */
    @Override
    public long countCommand() {
        return  resTerminalCommandRepository.count();
    }
}
