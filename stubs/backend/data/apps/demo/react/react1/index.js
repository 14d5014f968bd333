// Sample React Native bundle of module react1, version 2 (latest).
var React = require('react');
var ReactNative = require('react-native');

function Hello(props) {
  return React.createElement(ReactNative.View, null,
    React.createElement(ReactNative.Text, null, 'Hello from version 2'));
}

ReactNative.AppRegistry.registerComponent('mreact1', function () { return Hello; });
