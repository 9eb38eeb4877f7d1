/*
 * Generic envelope that Gson fills from a paged API reply: a status code and message, paging
 * counters, and a payload of type T under the key conteudo. The type argument decides how conteudo
 * is parsed, so Gson must be given the full parameterized type. Otherwise the content does not
 * arrive as T.
 */
package br.com.renvelia.revendas.model;

import com.google.gson.annotations.SerializedName;

public class ApiResponse<T> {

    @SerializedName("cod")
    private String code;
    @SerializedName("msg")
    private String message;
    @SerializedName("total")
    private int total;
    /**
     * The per-page, on-page and page values are strings, while total and pages are ints. Callers
     * must parse these strings before doing arithmetic with them.
     */
    @SerializedName("por_pagina")
    private String perPage;
    @SerializedName("na_pagina")
    private String itemsOnPage;
    @SerializedName("paginas")
    private int pages;
    @SerializedName("pagina")
    private String page;
    @SerializedName("conteudo")
    private T content;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getPage() {
        return page;
    }

    public T getContent() {
        return content;
    }

    public void setContent(T content) {
        this.content = content;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPerPage(String perPage) {
        this.perPage = perPage;
    }

    public void setItemsOnPage(String itemsOnPage) {
        this.itemsOnPage = itemsOnPage;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public void setPage(String page) {
        this.page = page;
    }
}
