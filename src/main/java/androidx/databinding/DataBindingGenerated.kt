/*
 * Chains the app's mapper into the merged mapper, so every binding lookup made through it reaches
 * com.calvatix.app.DataBinderMapperImpl.
 */
package androidx.databinding

// What the data-binding compiler would generate for the app, written by hand since it can't run here.

/** The app has no binding adapters, so its component holds none. */
interface DataBindingComponent

/** The mapper that DataBindingUtil instantiates. */
class DataBinderMapperImpl : MergedDataBinderMapper() {
    init {
        addMapper(com.calvatix.app.DataBinderMapperImpl())
    }
}
