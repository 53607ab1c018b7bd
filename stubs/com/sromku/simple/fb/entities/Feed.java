// Stand-in for the Simple Facebook library (a sign-in and sharing service, not rebuilt).
package com.sromku.simple.fb.entities;

public class Feed
{
    private String name, link;

    public String getName() { return name; }

    public String getLink() { return link; }

    public static class Builder
    {
        private final Feed feed = new Feed();

        public Builder setName(String name) { feed.name = name; return this; }

        /**
         * Caption, description and picture are dropped here; the library posts them.
         */
        public Builder setCaption(String caption) { return this; }

        public Builder setDescription(String description) { return this; }

        public Builder setPicture(String picture) { return this; }

        public Builder setLink(String link) { feed.link = link; return this; }

        public Feed build() { return feed; }
    }
}
