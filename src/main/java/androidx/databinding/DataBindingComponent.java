package androidx.databinding;

/**
 * Getters of the @BindingAdapter instances; the app's layouts bind through no instance adapter,
 * so it has none.
 */
public interface DataBindingComponent {
}
