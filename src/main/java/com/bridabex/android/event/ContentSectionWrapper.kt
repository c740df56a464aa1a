package com.bridabex.android.event

import com.bridabex.android.catalog.OpmlContentSection

/**
 * contentSection is a var, so the wrapped section can be replaced later.
 */
class ContentSectionWrapper(var contentSection: OpmlContentSection)
