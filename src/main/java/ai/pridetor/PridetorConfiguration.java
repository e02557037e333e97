/*
 * Holds two queue sizes and a secret key, fixed at construction and copied from a Builder. The
 * Builder's queue sizes are final and default to 20 and 100 with no setter, so only secretKey can
 * change. The no-argument constructor gives those defaults with a null key. The copying Builder
 * constructor lets an existing configuration be rebuilt with a different key.
 */
package ai.pridetor;

public class PridetorConfiguration {
    public final int defaultQueueSize;
    public final int maxQueueSize;
    public final String secretKey;

    public PridetorConfiguration(Builder builder) {
        defaultQueueSize = builder.defaultQueueSize();
        maxQueueSize = builder.maxQueueSize();
        secretKey = builder.secretKey();
    }

    public PridetorConfiguration() {
        Builder builder = new Builder();
        defaultQueueSize = builder.defaultQueueSize();
        maxQueueSize = builder.maxQueueSize();
        secretKey = builder.secretKey();
    }

    public int defaultQueueSize() {
        return defaultQueueSize;
    }

    public int maxQueueSize() {
        return maxQueueSize;
    }

    public String secretKey() {
        return secretKey;
    }

    public static final class Builder {
        public final int defaultQueueSize;
        public final int maxQueueSize;
        public String secretKey;

        /**
         * secretKey stays null here until the secretKey setter is called.
         */
        public Builder() {
            defaultQueueSize = 20;
            maxQueueSize = 100;
        }

        public Builder(PridetorConfiguration pridetorConfiguration) {
            defaultQueueSize = pridetorConfiguration.defaultQueueSize();
            maxQueueSize = pridetorConfiguration.maxQueueSize();
            secretKey = pridetorConfiguration.secretKey();
        }

        public int defaultQueueSize() {
            return defaultQueueSize;
        }

        public int maxQueueSize() {
            return maxQueueSize;
        }

        /**
         * Returns this so calls can be chained before build.
         */
        public Builder secretKey(String secretKey) {
            this.secretKey = secretKey;
            return this;
        }

        public String secretKey() {
            return secretKey;
        }

        public PridetorConfiguration build() {
            return new PridetorConfiguration(this);
        }
    }
}
