package android.databinding;

/**
 * What the data-binding compiler generates for an app: the component that carries the app's
 * binding adapters. This app has no instance binding adapters, so it is empty.
 */
public interface DataBindingComponent {
}
