package androidx.databinding;

/**
 * The mapper that DataBindingUtil creates (`new DataBinderMapperImpl()`): the app's own mapper,
 * whose dependencies (the exercise module, BRVAH and the base adapters) MergedDataBinderMapper
 * adds with it.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.melrato.app.DataBinderMapperImpl());
  }
}
