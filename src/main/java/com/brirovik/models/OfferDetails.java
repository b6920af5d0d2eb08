package com.brirovik.models;

/**
 * Gson model for one offer in Offers' "offers" list. No caller reads a field, so it holds none.
 */
public class OfferDetails {
}
