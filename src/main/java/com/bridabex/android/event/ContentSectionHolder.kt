package com.bridabex.android.event

import com.bridabex.android.catalog.OpmlContentSection

/**
 * contentSection is nullable, so readers must check it before use.
 */
class ContentSectionHolder(val contentSection: OpmlContentSection?)
