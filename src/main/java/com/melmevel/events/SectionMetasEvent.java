package com.melmevel.events;

import com.melmevel.model.SectionMetas;

/**
 * Event fired when there is additional sections.
 */
public class SectionMetasEvent {

    /**
     * Stores the given reference as is; no null check is made.
     */
    public SectionMetas sectionMetas;

    public SectionMetasEvent(SectionMetas sectionMetas) {
        this.sectionMetas = sectionMetas;
    }
}
