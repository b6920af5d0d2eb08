package com.brirovik.models;

/**
 * Gson model for one line of models.UserCart's "cart_item" list. No caller reads a field, so it holds none.
 */
public class CartData {
}
