/*
 * Bundles a target Size, a set of selection steps, a set of format parsers and a fallback flag,
 * put together through the nested Builder. The Builder rejects a null target size, drops null
 * steps and parsers, and in build() fills in default steps and a default parser when none were
 * added. Options takes the builder's sets by reference rather than copying them.
 */
package ch.nth.android.dms.media.options;

import ch.nth.android.dms.media.Size;
import ch.nth.android.dms.media.format.DefaultFormatParser;
import ch.nth.android.dms.media.format.FormatParser;

import java.util.HashSet;
import java.util.Set;

public class Options {

    private Size targetSize;
    private Set<ParseStep> steps = new HashSet<>();
    private Set<FormatParser> parsers = new HashSet<>();
    private boolean returnOriginalIfNotFound;

    private Options(Options.Builder builder) {
        this.targetSize = builder.targetSize;
        this.steps = builder.steps;
        this.parsers = builder.parsers;
        this.returnOriginalIfNotFound = builder.returnOriginalIfNotFound;
    }

    public Size getTargetSize() {
        return targetSize;
    }

    public Set<ParseStep> getSteps() {
        return steps;
    }

    public Set<FormatParser> getParsers() {
        return parsers;
    }

    public boolean isReturnOriginalIfNotFound() {
        return returnOriginalIfNotFound;
    }

    public static class Builder {

        private Size targetSize;

        private Set<ParseStep> steps = new HashSet<>();

        private Set<FormatParser> parsers = new HashSet<>();

        /**
         * Stays true unless withReturnOriginalIfNotFound changes it.
         */
        private boolean returnOriginalIfNotFound = true;

        public Builder (Size targetSize)     {
            if (targetSize == null) {
                throw new IllegalArgumentException("targetSize must not be null");
            }
            this.targetSize = targetSize;
        }

        /**
         * Null is ignored. None of the step classes shown override equals, so two separate
         * instances with the same tolerances are both kept.
         */
        public Options.Builder addStep (ParseStep step) {
            if (step != null) {
                steps.add(step);
            }
            return this;
        }

        public Options.Builder addParser (FormatParser parser) {
            if (parser != null) {
                parsers.add(parser);
            }
            return this;
        }

        public Options.Builder withReturnOriginalIfNotFound(boolean returnOriginalIfNotFound) {
            this.returnOriginalIfNotFound = returnOriginalIfNotFound;
            return this;
        }

        /**
         * With no steps, build() adds an aspect-ratio step with tolerance 0.25 and a size step
         * with 1.0 for width and height. With no parsers, it adds DefaultFormatParser. These
         * defaults go into the builder's own sets, which the new Options then shares.
         */
        public Options build() {
            if (steps.isEmpty()) {
                steps.add(new AspectRatioStep(0.25));
                steps.add(new SizeStep(1.0, 1.0));
            }

            if (parsers.isEmpty()) {
                parsers.add(new DefaultFormatParser());
            }

            return new Options(this);
        }

    }


}
