/* Stand-in for China Mobile's native library megjb, which Main/ChinaMobileApplication loads: empty. */
