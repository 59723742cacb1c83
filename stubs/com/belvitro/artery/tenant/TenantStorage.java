// Stand-in for TenantStorage of the maker's tenant module, which can't be had here. SpanWrapperAspect
// only takes it as an optional bean and hands it to transformer constructors; no member is called.
package com.belvitro.artery.tenant;

public interface TenantStorage {
}
