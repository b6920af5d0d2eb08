package com.brirovik.models;

/**
 * Gson model for one waxing or pamper service ("wax" and "pamper" share it): the same fields as a hair style
 * service.
 */
public class Waxing extends HairStyle {
}
