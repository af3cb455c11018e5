package com.group.AlMullaOAS.model;

/**
 * Element type of FaqAdapter's list; no member is read.
 */
public class Faq {
}
