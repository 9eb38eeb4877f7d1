/*
 * Null-safe emptiness checks: a null list counts as empty, so isNotEmpty(null) is false.
 */
package br.com.renvelia.revendas.util;

import java.util.List;

public class ListUtils
{
    public static boolean isEmpty(List list) {
        return (list == null || list.size() == 0);
    }
    public static boolean isNotEmpty(List list) {
        return !ListUtils.isEmpty(list);
    }

}
