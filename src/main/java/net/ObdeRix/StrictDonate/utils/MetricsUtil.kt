package net.ObdeRix.StrictDonate.utils

/**
 * bStats metrics for this plug-in; the shaded jar relocates bStats into the plug-in's own package.
 */
typealias MetricsUtil = org.bstats.bukkit.Metrics
