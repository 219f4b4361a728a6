// Stand-in for the AndroidX data-binding runtime's MergedDataBinderMapper: a mapper that names the
// mappers it depends on.
package androidx.databinding;

import java.util.Collections;
import java.util.List;

public class MergedDataBinderMapper {
    public List<MergedDataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
