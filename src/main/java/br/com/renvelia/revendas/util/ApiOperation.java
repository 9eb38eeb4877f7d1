/*
 * Lists seven named API operations as constants of one enum.
 */
package br.com.renvelia.revendas.util;

public enum ApiOperation {
    GET_ITENS_LIST,
    GET_ITENS_SCROLLING_LIST,
    DELETE_ITEM,
    RESTORE_ITEM,
    GET_STATISTICS_LIST,
    POST_ITEM,
    GET_ITEM,

}
