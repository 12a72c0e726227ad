/*
 * Plain holder for one row's id, data, valor and status strings, displayed by
 * SolicitacaoArrayAdapter.
 */
package com.ixravia.betmobile;

class Solicitacao{
    String id;
    String data;
    String valor;
    String status;
}
