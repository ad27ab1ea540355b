/*
 * Serializable bean holding the header of a transaction message: who sends it, which transaction
 * runs, where it comes from, and a slot where a GeneralResponse can be placed. Nothing is
 * validated; each getter returns what its setter stored, nulls included. Two extra getters with
 * lowercase names return the origin branch and the origin office, so both property spellings read
 * the same value.
 */
package com.torravio.dto;

import java.io.Serializable;
import java.sql.Date;

/** Header of a transaction message: who, where and what the host is running. */
public class GeneralRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer company;
    private String user;
    private String language;
    private String subsystem;
    private String transaction;
    private String version;
    private String type;
    private Integer originBranch;
    private Integer originOffice;
    /**
     * java.sql.Date, so the header carries a day rather than a full timestamp.
     */
    private Date accountingDate;
    private String role;
    private String terminal;
    private String sessionid;
    private String messageId;
    /**
     * Code and message of the reply; null until set, and serialized together with the request.
     */
    private GeneralResponse response;

    public Integer getCompany() {
        return company;
    }

    public void setCompany(Integer company) {
        this.company = company;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getSubsystem() {
        return subsystem;
    }

    public void setSubsystem(String subsystem) {
        this.subsystem = subsystem;
    }

    public String getTransaction() {
        return transaction;
    }

    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getOriginBranch() {
        return originBranch;
    }

    public void setOriginBranch(Integer originBranch) {
        this.originBranch = originBranch;
    }

    /**
     * Gives bean lookups the lowercase property name originbranch; there is no matching setter, so
     * under that name the property can only be read.
     */
    public Integer getOriginbranch() {
        return getOriginBranch();
    }

    public Integer getOriginOffice() {
        return originOffice;
    }

    public void setOriginOffice(Integer originOffice) {
        this.originOffice = originOffice;
    }

    /**
     * Lowercase spelling originoffice for bean lookups; it has no setter either, so it can only be
     * read.
     */
    public Integer getOriginoffice() {
        return getOriginOffice();
    }

    public Date getAccountingDate() {
        return accountingDate;
    }

    public void setAccountingDate(Date accountingDate) {
        this.accountingDate = accountingDate;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public GeneralResponse getResponse() {
        return response;
    }

    public void setResponse(GeneralResponse response) {
        this.response = response;
    }
}
