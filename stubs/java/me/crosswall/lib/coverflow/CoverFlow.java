// Stand-in for me.crosswall.lib.coverflow.CoverFlow (a library no registry serves), written from
// its callers: the builder sets the pager's page margin and a page transformer that shrinks the
// pages as they leave the centre.
package me.crosswall.lib.coverflow;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CoverFlow {

    private CoverFlow(final Builder builder) {
        builder.pager.setPageMargin(builder.pagerMargin);
        builder.pager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                float distance = Math.min(1f, Math.abs(position));
                float size = 1f - builder.scale * distance;
                page.setScaleX(size);
                page.setScaleY(size);
                // spaceSize pulls the neighbouring pages towards the centre by that many pixels.
                page.setTranslationX(-position * builder.spaceSize);
            }
        });
    }

    public static class Builder {
        private ViewPager pager;
        private float scale;
        private int pagerMargin;
        private float spaceSize;

        public Builder with(ViewPager pager) {
            this.pager = pager;
            return this;
        }

        public Builder scale(float scale) {
            this.scale = scale;
            return this;
        }

        public Builder pagerMargin(int pagerMargin) {
            this.pagerMargin = pagerMargin;
            return this;
        }

        public Builder spaceSize(float spaceSize) {
            this.spaceSize = spaceSize;
            return this;
        }

        public CoverFlow build() {
            return new CoverFlow(this);
        }
    }
}
