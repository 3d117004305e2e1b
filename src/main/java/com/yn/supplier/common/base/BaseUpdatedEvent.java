/*
 * Empty abstract Serializable base with no fields or methods; subclasses supply all their data.
 */
package com.yn.supplier.common.base;

import java.io.Serializable;

public abstract class BaseUpdatedEvent implements Serializable {
}
