// Stand-in for simple-facebook (com.sromku.simple.fb): the library is not served from Maven
// Central, so it cannot be had here. Publishing sends nothing anywhere, so the
// builders accept the story's parts and keep none.
package com.sromku.simple.fb.entities;

public class Story {

    private Story() {}

    public static class Builder {

        public Builder setObject(StoryObject object) {
            return this;
        }

        public Builder setAction(StoryAction action) {
            return this;
        }

        public Story build() {
            return new Story();
        }
    }

    public static class StoryObject {

        private StoryObject() {}

        public static class Builder {

            public Builder setTitle(String title) {
                return this;
            }

            public Builder setDescription(String description) {
                return this;
            }

            public Builder setImage(String image) {
                return this;
            }

            public Builder setUrl(String url) {
                return this;
            }

            public Builder setNoun(String noun) {
                return this;
            }

            public StoryObject build() {
                return new StoryObject();
            }
        }
    }

    public static class StoryAction {

        private StoryAction() {}

        public static class Builder {

            public Builder setAction(String action) {
                return this;
            }

            public StoryAction build() {
                return new StoryAction();
            }
        }
    }
}
