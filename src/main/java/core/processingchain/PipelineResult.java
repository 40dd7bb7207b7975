/*
 * Carries what one run of the processing chain produced: the pre-processing outcome and the
 * detected event, either of which is null when the chain stopped early.
 */
package core.processingchain;

import core.processingchain.events.SolutionEvent;
import core.processingchain.preprocessors.PPOutcome;

public class PipelineResult {

    private final PPOutcome ppOutcome;
    private final SolutionEvent detectedEvent;

    public PipelineResult(PPOutcome ppOutcome, SolutionEvent detectedEvent) {
        this.ppOutcome = ppOutcome;
        this.detectedEvent = detectedEvent;
    }

    public PPOutcome getPpOutcome() {
        return ppOutcome;
    }

    public SolutionEvent getDetectedEvent() {
        return detectedEvent;
    }
}
