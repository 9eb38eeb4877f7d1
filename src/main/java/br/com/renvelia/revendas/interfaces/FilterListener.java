package br.com.renvelia.revendas.interfaces;

import br.com.renvelia.revendas.util.ApiOperation;

/**
 * Notified when filters change, with an operation built from them.
 */
public interface FilterListener {

    /**
     * @param apiOperation operação com os novos filtros
     */
    void onFilterChanged(ApiOperation apiOperation);
}
