/*
 * A snippet row: title, script, its structure (SnippetScriptParser) and the package it belongs to.
 */
package com.server.auditor.ssh.client.database.models;

import com.server.auditor.ssh.client.database.Column;

/**
 * Field and column names differ here: title is stored in the label column and expression in the
 * script column.
 */
public class SnippetDBModel extends SyncableModel {

    public static final String TABLE = "snippet";

    @Column("label")
    private String title;
    /**
     * expression starts as an empty string, while title, packageId and scriptStructure start null.
     */
    @Column("script")
    private String expression = "";
    @Column("package_id")
    private Long packageId;

    public SnippetDBModel() {
    }

    /**
     * Sets only title and script; the package id and script structure stay null, and a null
     * expression overrides the empty default.
     */
    public SnippetDBModel(String title, String expression) {
        this.title = title;
        this.expression = expression;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public Long getPackageId() {
        return packageId;
    }

    public void setPackageId(Long packageId) {
        this.packageId = packageId;
    }

    @Column("script_structure")
    private String scriptStructure;
    private Boolean closeAfterRunDefault;

    public String getScriptStructure() {
        return scriptStructure;
    }

    public void setScriptStructure(String scriptStructure) {
        this.scriptStructure = scriptStructure;
    }

    public Boolean getCloseAfterRunDefault() {
        return closeAfterRunDefault;
    }

    public void setCloseAfterRunDefault(Boolean closeAfterRunDefault) {
        this.closeAfterRunDefault = closeAfterRunDefault;
    }
}
