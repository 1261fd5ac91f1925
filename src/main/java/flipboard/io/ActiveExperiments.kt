@file:JvmName("ActiveExperiments")

package flipboard.io

import app.experiments.Experiments

/** The A/B tests the user is in now, as "test:group". */
fun getActiveExperiments(): List<String> = Experiments.getRunningExperimentsList()
