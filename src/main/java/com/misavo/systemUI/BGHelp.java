/*
 * An abstract base whose subclasses must implement Dispose to release their resources.
 */
package com.misavo.systemUI;

public abstract class BGHelp {
        public abstract void Dispose();
}
