package com.lanrofen.gateway.webapi.webmvc.transaction;

import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;

import java.util.Collection;

/**
 * Implementations are built reflectively through a no-argument constructor, one new instance per
 * lookup. A class without an accessible one is never used, and a no-op extractor runs instead.
 */
public interface PayloadValueExtractor<T> {

   /**
    * Extracts information from the provided payload and adds it to the provided transaction.
    *
    * @param payload object containing information to be extracted and added to the transaction
    * @param transaction WebApiTransaction used for tracking information about the request
    */
   void extract(T payload, WebApiTransaction transaction);

   /**
    * Extracts information from the provided collection of payloads and adds it to the provided transaction.
    *
    * @param payloadCollection object containing information to be extracted and added to the transaction
    * @param transaction WebApiTransaction used for tracking information about the request
    */
   void extract(Collection<T> payloadCollection, WebApiTransaction transaction);
}
