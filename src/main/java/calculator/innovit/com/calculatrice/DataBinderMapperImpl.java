/*
 * Makes the androidx data binding base adapters mapper the one dependency of this merged mapper,
 * so bindings are also looked up through it.
 */
package calculator.innovit.com.calculatrice;

import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends androidx.databinding.MergedDataBinderMapper {
    private static final SparseIntArray EMPTY_SPARSE_ARRAY = new SparseIntArray(0);

    @Override
    public List collectDependencies() {
        ArrayList arrayList = new ArrayList(1);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return arrayList;
    }
}
