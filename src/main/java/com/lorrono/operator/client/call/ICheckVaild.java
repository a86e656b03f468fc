/*
 * One-method callback that receives a boolean validity result.
 */
package com.lorrono.operator.client.call;

public interface ICheckVaild {
    void isVaild(boolean isVaild);
}
