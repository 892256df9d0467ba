// Stand-in for the androidx data binding runtime (not served by any registry): written from the project's callers.
package androidx.databinding;

/**
 * The component that hands instance binding adapters to generated bindings. A Gradle build
 * generates this interface for the app with one getter per class that has instance binding
 * adapters; that generated form is src/main/java/androidx/databinding/DataBindingComponent.java.
 * This empty form stands in until the classes its getters return compile; then this file goes
 * and that one is compiled in its place.
 */
public interface DataBindingComponent {
}
