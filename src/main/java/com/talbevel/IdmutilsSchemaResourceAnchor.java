package com.talbevel;

/** Empty class whose only purpose is to serve as a resource anchor for this package. */
public class IdmutilsSchemaResourceAnchor {
}
