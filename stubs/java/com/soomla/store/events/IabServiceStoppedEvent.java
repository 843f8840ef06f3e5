// Plain stand-in for the Soomla store billing library (not the real one): the IabServiceStoppedEvent bus event.
package com.soomla.store.events;

public class IabServiceStoppedEvent {
}
