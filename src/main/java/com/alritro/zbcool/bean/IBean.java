/*
 * A marker interface with no members; its only effect is to make every implementing bean
 * Serializable.
 */
package com.alritro.zbcool.bean;

import java.io.Serializable;

public interface IBean extends Serializable{
}
