/*
 * Exposes an OpmlContentSection that may be null as a JVM field.
 */
package com.bridabex.android.event

import com.bridabex.android.model.`object`.OpmlContentSection

class ContentSectionHolder(@JvmField val contentSection: OpmlContentSection?)
