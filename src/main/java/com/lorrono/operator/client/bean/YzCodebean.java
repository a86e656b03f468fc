/*
 * An empty class with no fields or methods of its own.
 */
package com.lorrono.operator.client.bean;

public class YzCodebean {
}
