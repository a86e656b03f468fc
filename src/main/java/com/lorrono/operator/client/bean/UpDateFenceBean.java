/*
 * Declares an empty class with no fields or methods.
 */
package com.lorrono.operator.client.bean;

public class UpDateFenceBean {
}
