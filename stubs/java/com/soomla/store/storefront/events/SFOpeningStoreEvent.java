// Plain stand-in for the Soomla store billing library (not the real one): the SFOpeningStoreEvent bus event.
package com.soomla.store.storefront.events;

public class SFOpeningStoreEvent {
}
