// Stand-in for the AndroidX data-binding base adapters' mapper, which has no dependencies of its own.
package androidx.databinding.library.baseAdapters;

import androidx.databinding.MergedDataBinderMapper;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
}
