/*
 * Wraps one ConfigContentGuide as the payload ContentGuideManager emits on guideUpdates.
 */
package flipboard.service

import flipboard.model.ConfigContentGuide

class ContentGuideHolder(val configContentGuide: ConfigContentGuide)
