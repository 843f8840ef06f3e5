// Plain stand-in for the Soomla store billing library (not the real one): the IabServiceStartedEvent bus event.
package com.soomla.store.events;

public class IabServiceStartedEvent {
}
