package org.privotra.app.data

/** OWN = money that is yours. OWE = borrowed/owed. */
enum class AccKind { OWN, OWE }
