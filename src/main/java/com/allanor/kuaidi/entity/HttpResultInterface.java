/*
 * Empty marker type; implementers share only this type, no behaviour.
 */
package com.allanor.kuaidi.entity;

public interface HttpResultInterface {
}
