package com.obvator.paylib.paylibpayment.api.network.cards;

/**
 * Cards network client handed to the cards factory; no member of it is called here.
 */
public interface CardsNetworkClient {
}
