/*
 * Mutable pair of a content and its popular flag. PopularityManager copies the flag into its
 * per-host map only through setPopularityStatus, so calling setPopular alone stores nothing.
 */
package core.processingchain.events.detectors.pool.popularity;

import edu.evlabex.entities.Content;

    public class PopularityStatus {
        final Content content;
        boolean popular;
        PopularityStatus(Content content, boolean popular){
            this.content = content;
            this.popular = popular;
        }
        public void setPopular(boolean popular){
            this.popular = popular;
        }
        public boolean isPopular(){
            return popular;
        }
}
