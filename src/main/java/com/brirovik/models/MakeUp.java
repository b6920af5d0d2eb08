package com.brirovik.models;

/**
 * Gson model for one make-up service ("make_up"): the same fields as a hair style service.
 */
public class MakeUp extends HairStyle {
}
