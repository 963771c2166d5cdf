/*
 * Stand-in for the data-binding runtime's ViewDataBinding (not served here).
 */
package androidx.databinding;

public abstract class ViewDataBinding {
}
