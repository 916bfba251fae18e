// android.support.v4.widget.ac: a renamed support-library class of unknown identity; only the type of
// an unused field (BaseRateFragment.refreshLayout), so it stands in for nothing further.
package android.support.v4.widget;

public class ac {
}
