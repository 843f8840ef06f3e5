// Plain stand-in for the Soomla store billing library (not the real one): thrown when a purchase costs
// more than the balance.
package com.soomla.store.exceptions;

public class InsufficientFundsException extends Exception {
}
